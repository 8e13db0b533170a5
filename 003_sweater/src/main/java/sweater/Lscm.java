package sweater;

/**
 * Native bindings. The jni_opennl library loads when the class is first initialized; if it is
 * absent, UnsatisfiedLinkError is thrown at that point.
 */
public class Lscm {
	static{
		System.loadLibrary("jni_opennl");
	}
	public static native void nlNewContext();
	public static native boolean nlInitExtension(String extension);
	public static native void nlSolverParameteri(int u, int v);
	public static native void nlSolverParameterd(int u, double v);
	public static native void nlBegin(int u);
	public static native void nlEnd(int u);
	public static native void nlSolve();
	public static native void nlGetDoublev(int u, double v);
	public static native void nlDeleteCurrentContext();
	public static native void nlCoefficient(int u, double v);
	public static native double nlGetVariable(int u);
	public static native void nlSetVariable(int u, double v);
	public static native void nlLockVariable(int u);
	public static native void nlMySolverFunction();
}
