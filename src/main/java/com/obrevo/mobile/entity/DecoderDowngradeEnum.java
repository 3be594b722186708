/*
 * Lists four decoder failure kinds, each tagged with a distinct negative code from -1 to -4 in
 * value.
 */
package com.obrevo.mobile.entity;

public enum  DecoderDowngradeEnum {

    create_decoder_error(-1),
    start_decoder_error(-2),
    input_output_buffer_error(-3),
    decode_first_frame_timeout(-4)
    ;

    public final int value;

    DecoderDowngradeEnum(int value){
        this.value = value;
    }
}
