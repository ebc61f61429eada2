package at.dradatro.server.comm.resources.data.user;

/**
 * Body of Service.ME.
 */
public class MeRequest {
}
