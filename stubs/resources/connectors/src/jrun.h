/*
 * Stand-in for the connector's shared declarations. Only what the minimal module built by the
 * installer's -apxs option needs: checking and keeping the JRunConfig settings it writes.
 */
#ifndef JRUN_H
#define JRUN_H

#include "apr_pools.h"
#include "apr_tables.h"

/* jrun_property.c: checks one JRunConfig setting and keeps it; returns an error text or NULL */
const char *jrun_property_set(apr_pool_t *p, apr_table_t *props, const char *name, const char *value);

/* jrun_utils.c: non-zero when value is "true" or "false" (any case) */
int jrun_is_boolean(const char *value);

/* jrun_utils.c: non-zero when value is a whole number of one or more digits */
int jrun_is_number(const char *value);

/* jrun_proxy.c: non-zero when value has the form host:port ([v6address]:port for IPv6) */
int jrun_is_bootstrap(const char *value);

#endif
