package com.galvotor.flatgame1;

/** The launcher activity: the game itself, on Cocos2dxMyActivity. */
public class FlatGame1 extends Cocos2dxMyActivity {
}
