/* Empty source of the stand-in native libraries cocosdenshion, box2d and game: the engine is not built here. */
