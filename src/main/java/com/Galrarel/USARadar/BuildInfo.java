package com.Galrarel.USARadar;

/**
 * Build flags are fixed here: isMainBuild is always true, isAlternateBuild and isDebugBuild always
 * false, and reportError and reset do nothing.
 */
public final class BuildInfo {
	
	
	public static boolean enabled = true;
	public static String variant;
	/**
	 * The last activation state that Preferences worked out or was given.
	 */
	public static boolean activated = false;
	
	/**
	 * No licence library comes with this build, so activation is always left to the stored licence
	 * answer.
	 */
	static boolean isActivated()
	{
		return false;
	}
	
	public static boolean isDebugBuild()
	{
		return false;
	}
	
	public static void reportError()
	{
	}
	
	public static void reset() {
	}

	static boolean isAlternateBuild()
	{
		return "66".equals("75");
	}

	static boolean isMainBuild()
	{
		return "66".equals("66");
	}

	public static String getVersion()
	{
		String version = "1.7.0";
		// Build code "66" matches no branch, so the version stays "1.7.0".
		if ("66".compareTo("64") == 0)
			version = version + "(a)";
		else if ("66".compareTo("65") == 0)
			version = version + "(b)";
		else if (isAlternateBuild())
			   version = version + "(e)";
		return version;
	}
	
	public static String getBuildCode()
	{
		return "66";
	}
		
	
}
