/*
 * Keeps three process-wide static caches keyed by string, which any class can read or fill
 * directly.
 */
package common.user.xzt;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class DataCenter {
	public static HashMap<String,String> threadListCache = new HashMap<String,String>();
	public static HashMap<String,String> threadContentCache = new HashMap<String,String>();
	/**
	 * Lists are held through SoftReference, so the collector may clear one under memory pressure
	 * and get() then returns null.
	 */
	public static HashMap<String,SoftReference<ArrayList<HashMap<String,String>>>> itemData = new HashMap<String,SoftReference<ArrayList<HashMap<String,String>>>>();
}
