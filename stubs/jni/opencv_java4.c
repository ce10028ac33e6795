/*
 * Stand-in for libopencv_java4.so, which the gesture library loads first. The Java side calls
 * nothing in it, so it only has to load.
 */
