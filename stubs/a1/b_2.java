// Stand-in for the ad network SDK (outside code): the privacy settings of its mediation layer.
package a1;

public interface b_2 {
}
