/*
 * Stand-in for the Apache 2.2/2.4 connector module (mod_jrun22) that the connector installer
 * builds from source with -apxs. It is a minimal module named jrun_module: it accepts the
 * JRunConfig directives the installer writes into httpd.conf, checks and keeps them per server,
 * so that apxs builds it and Apache loads it. It does not forward requests to the application
 * server (the "jrun-handler" of the AddHandler line is left to Apache's default handler).
 */
#include "httpd.h"
#include "http_config.h"
#include "jrun.h"

module AP_MODULE_DECLARE_DATA jrun_module;

static void *jrun_create_server_config(apr_pool_t *p, server_rec *s)
{
    return apr_table_make(p, 10);
}

static const char *jrun_config(cmd_parms *cmd, void *dummy, const char *name, const char *value)
{
    apr_table_t *props = ap_get_module_config(cmd->server->module_config, &jrun_module);
    return jrun_property_set(cmd->pool, props, name, value);
}

static const command_rec jrun_cmds[] =
{
    AP_INIT_TAKE2("JRunConfig", jrun_config, NULL, RSRC_CONF, "JRunConfig <setting> <value>"),
    { NULL }
};

module AP_MODULE_DECLARE_DATA jrun_module =
{
    STANDARD20_MODULE_STUFF,
    NULL,                       /* per-directory config */
    NULL,                       /* merge per-directory config */
    jrun_create_server_config,  /* per-server config: the JRunConfig settings */
    NULL,                       /* merge per-server config */
    jrun_cmds,
    NULL                        /* no hooks */
};
