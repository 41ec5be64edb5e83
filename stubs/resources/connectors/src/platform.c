/*
 * Stand-in for the connector's operating system layer. The minimal module that the
 * connector installer builds with -apxs does not forward requests, so it needs nothing here;
 * the file exists because the installer's build script compiles it.
 */
#include "jrun.h"
