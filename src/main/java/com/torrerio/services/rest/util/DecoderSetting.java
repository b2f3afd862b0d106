/*
 * Empty settings object passed unchanged to every decoder resolver.
 */
package com.torrerio.services.rest.util;

/**
 * 解码设置，原样传给各解码器（{@link JsonDecoderResolver#toObject(String, Class, DecoderSetting)}）。
 */
public class DecoderSetting {

    public DecoderSetting() {
    }
}
