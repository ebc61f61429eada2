package at.dradatro.server.comm.resources.data.settings;

/**
 * Reply of Service.APP_SETTINGS (no field is read).
 */
public class AppSettings {
}
