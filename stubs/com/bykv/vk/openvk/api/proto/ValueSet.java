// Stand-in for the ad network SDK (outside code): typed values by key.
package com.bykv.vk.openvk.api.proto;

public interface ValueSet {
    int intValue(int key);

    double doubleValue(int key);

    boolean booleanValue(int key);

    String stringValue(int key);

    <T> T objectValue(int key, Class<T> type);
}
