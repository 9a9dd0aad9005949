// Part of the stand-in for the app's shop server (see README.md, "Stand-ins").
package stubserver;

public interface Act {
	Object run(Req q) throws Exception;
}
