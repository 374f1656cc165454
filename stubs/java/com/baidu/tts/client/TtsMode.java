// Stand-in for the Baidu TTS SDK's TtsMode (online/offline mix); the stand-in has one engine only.
package com.baidu.tts.client;

public enum TtsMode { MIX }
