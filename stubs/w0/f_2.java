// Stand-in for the ad network SDK (outside code): a view binder for self-rendered ads.
package w0;

public interface f_2 {
}
