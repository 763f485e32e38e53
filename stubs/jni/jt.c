/* Stand-in for the game's native engine library, libjt: the engine itself is not rebuilt here, so the library is empty and only lets System.loadLibrary("jt") succeed. */
