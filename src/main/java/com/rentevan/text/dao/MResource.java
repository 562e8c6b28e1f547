/*
 * Finds resource ids of the running app by reflecting on its generated R class, given the name of
 * an inner class of R such as a resource type and the name of a field in it.
 */
package com.rentevan.text.dao;

import android.content.Context;
import android.content.res.Resources;

/**
 * R的参数处理类
 */
public class MResource {

	/**
	 * Returns the int field called name from the R inner class whose simple name equals className;
	 * if reflection gives 0 or fails, the finally block falls back to Resources.getIdentifier,
	 * which also returns 0 when nothing matches.
	 */
	public static int getIdByName(Context context, String className, String name) {
		String packageName = context.getPackageName();
		Class r = null;
		int id = 0;
		try {
			r = Class.forName(packageName + ".R");

			Class[] classes = r.getClasses();
			Class desireClass = null;

			for (int i = 0; i < classes.length; ++i) {
				// Inner classes are named like R$layout, so only the part after the dollar sign is
				// compared with className.
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];

					break;
				}
			}

			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} finally {
			if (id == 0) {
				Resources mResources = context.getResources();
				id = mResources.getIdentifier(name, className, packageName);
			}
		}
		return id;
	}

	/**
	 * Looks up an int array field of the app's R class by its name.
	 */
	public static int[] getIdsByName(Context context, String className, String name) {
		String packageName = context.getPackageName();
		Class r = null;
		int[] ids = null;

		try {
			r = Class.forName(packageName + ".R");

			Class[] classes = r.getClasses();
			Class desireClass = null;

			for (int i = 0; i < classes.length; ++i) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];

					break;
				}
			}
			// The field is read only if it is non-null and an array; a missing class or field
			// leaves the result null, with no getIdentifier fallback.
			if (desireClass != null
					&& desireClass.getField(name).get(desireClass) != null
					&& desireClass.getField(name).get(desireClass).getClass()
							.isArray()) {
				ids = (int[]) desireClass.getField(name).get(desireClass);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return ids;
	}

}
