/*
 * Stand-in for the connector's proxy client. The minimal module does not connect to the
 * application server's proxy service; it only checks the Bootstrap address it would use.
 */
#include <string.h>
#include "jrun.h"

int jrun_is_bootstrap(const char *value)
{
    const char *colon = strrchr(value, ':');

    if (colon == NULL || colon == value)
        return 0;
    if (*value == '[' && colon[-1] != ']')
        return 0;
    return jrun_is_number(colon + 1);
}
