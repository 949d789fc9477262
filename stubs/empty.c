/* Empty source of the stand-in native libraries. */
