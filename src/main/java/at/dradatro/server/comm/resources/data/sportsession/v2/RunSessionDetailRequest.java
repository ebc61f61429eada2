package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * Body of Service.RUN_SESSION_DETAILS.
 */
public class RunSessionDetailRequest {
}
