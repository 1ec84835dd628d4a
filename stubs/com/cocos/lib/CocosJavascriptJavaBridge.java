// Stand-in for the game engine's JS bridge (the engine itself is not part of this project):
// there is no script engine here, so each JS statement handed to the engine is printed.
package com.cocos.lib;

public class CocosJavascriptJavaBridge {
    public static void evalString(String value) {
        System.out.println("evalString: " + value);
    }
}
