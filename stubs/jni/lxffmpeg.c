/*
 * Stand-in for liblxffmpeg.so, the codec library that the device and player libraries load
 * first. The Java side calls nothing in it, so it only has to load.
 */
