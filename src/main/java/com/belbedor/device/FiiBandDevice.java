package com.belbedor.device;

/**
 * Any band not named "Belbedor"; it speaks no protocol of its own.
 */
public class FiiBandDevice extends BelbedorDevice {

}
