package at.dradatro.server.comm.resources.data.apps;

/**
 * Reply of Service.APPS_ME (no field is read).
 */
public class MeResponse {
}
