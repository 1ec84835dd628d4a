// Stand-in for the ad network SDK (outside code): an ad's mediation manager.
package b1;

public interface e_2 {
}
