package air.com.dalratro.swordsandsandals5;

///
/// Prints the app's version string for use by the build.
///
public class GetVersionCode
{
	public static void main(String[] args)
	{
		// This is the only output, so the build can read the version text exactly as printed.
		System.out.println("0.1.3");
	}
}
