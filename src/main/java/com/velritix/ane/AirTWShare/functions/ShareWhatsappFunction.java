package com.velritix.ane.AirTWShare.functions;

// SHELL: a compile-only placeholder, to be replaced by the real class.
public class ShareWhatsappFunction extends BaseFunction {

}
