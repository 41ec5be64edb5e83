/*
 * Stand-in for the connector's helper functions: the value checks the minimal module needs.
 */
#include <ctype.h>
#include <strings.h>
#include "jrun.h"

int jrun_is_boolean(const char *value)
{
    return strcasecmp(value, "true") == 0 || strcasecmp(value, "false") == 0;
}

int jrun_is_number(const char *value)
{
    if (*value == '\0')
        return 0;
    for (; *value != '\0'; value++)
        if (!isdigit((unsigned char) *value))
            return 0;
    return 1;
}
