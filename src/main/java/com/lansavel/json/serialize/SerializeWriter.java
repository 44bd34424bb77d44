/*
 * The text buffer that the serializers append to; writeString quotes a string and escapes the
 * quote, backslash, CR, LF and tab that both parsers decode.
 */
package com.lansavel.json.serialize;

public class SerializeWriter {
	
	private final StringBuilder buf = new StringBuilder();
	
	public void write(char c){
		buf.append(c);
	}
	
	public void write(String text){
		buf.append(text);
	}
	
	public void writeInt(int i){
		buf.append(i);
	}
	
	public void writeLong(long l){
		buf.append(l);
	}
	
	public void writeFieldName(String name){
		writeString(name);
		buf.append(':');
	}
	
	public void writeString(String text){
		buf.append('"');
		for(int i = 0; i < text.length(); i ++){
			char c = text.charAt(i);
			switch(c){
				case '"':
				case '\\':
					buf.append('\\').append(c);
				break;
				case '\r':
					buf.append("\\r");
				break;
				case '\n':
					buf.append("\\n");
				break;
				case '\t':
					buf.append("\\t");
				break;
				default:
					buf.append(c);
				break;
			}
		}
		buf.append('"');
	}
	
	@Override
	public String toString(){
		return buf.toString();
	}
	
}
