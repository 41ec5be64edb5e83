/*
 * Stand-in for the connector's property handling: checks one JRunConfig setting written by the
 * connector installer (the names of the active and commented lines it writes) and keeps it.
 */
#include <strings.h>
#include "apr_strings.h"
#include "jrun.h"

static const char *const boolean_names[] = { "Verbose", "Apialloc", "Ignoresuffixmap", NULL };
static const char *const number_names[] = { "ProxyRetryInterval", "ConnectTimeout", "RecvTimeout", "SendTimeout", NULL };
static const char *const address_names[] = { "Bootstrap", NULL };
static const char *const text_names[] = { "Serverstore", "Errorurl", NULL };

static const char *find(const char *const *names, const char *name)
{
    for (; *names != NULL; names++)
        if (strcasecmp(*names, name) == 0)
            return *names;
    return NULL;
}

const char *jrun_property_set(apr_pool_t *p, apr_table_t *props, const char *name, const char *value)
{
    const char *key;
    int valid;

    if ((key = find(boolean_names, name)) != NULL)
        valid = jrun_is_boolean(value);
    else if ((key = find(number_names, name)) != NULL)
        valid = jrun_is_number(value);
    else if ((key = find(address_names, name)) != NULL)
        valid = jrun_is_bootstrap(value);
    else if ((key = find(text_names, name)) != NULL)
        valid = *value != '\0';
    else
        return apr_pstrcat(p, "JRunConfig: unknown setting ", name, NULL);

    if (!valid)
        return apr_pstrcat(p, "JRunConfig ", name, ": bad value ", value, NULL);
    apr_table_set(props, key, value);
    return NULL;
}
