package com.instabug.library.visualusersteps

/**
 * The repro modes the app applied, by feature key.
 */
class ReproConfigurations(val modesMap: Map<Int, Int>)
