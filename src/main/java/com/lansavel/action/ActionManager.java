/*
 * Builds a static path-to-service registry by reflection. register creates one instance of the
 * class and maps each annotated public non-static method to that instance; getService then looks
 * services up by path.
 */
package com.lansavel.action;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ActionManager
{

	private static Map<String, ActionService> pathMap = new HashMap<String, ActionService>();

	public static ActionService getService(String path)
	{
		return pathMap.get(path);
	}

	public static void register(Class<?> clazz) throws Exception
	{
		// Needs a no-arg constructor; this one instance is shared by all of the class's actions
		// and all requests.
		Object target = clazz.newInstance();

		// Covers declared methods only, so annotated inherited methods are not registered.
		Method[] methods = clazz.getDeclaredMethods();
		for (Method method : methods)
		{
			int m = method.getModifiers();
			if (!Modifier.isPublic(m) || Modifier.isStatic(m))
				continue;

			Action action = method.getAnnotation(Action.class);
			if (action != null)
			{
				ActionService.Invoker invoker = new ActionService.Invoker();
				invoker.setTarget(target);
				invoker.setMethod(method);

				ActionService service = new ActionService();
				service.setPath(action.value());
				service.setAction(action);
				service.setInvoker(invoker);

				// A duplicate path replaces the earlier service.
				pathMap.put(service.getPath(), service);
			}
		}
	}

}
