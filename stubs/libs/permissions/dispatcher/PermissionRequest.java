// Stand-in for PermissionsDispatcher (permissions.dispatcher), which no registry serves for the support library: only the members this app calls.
package permissions.dispatcher;

/** Handed to a rationale method: proceed asks for the permissions again, cancel counts as a denial. */
public interface PermissionRequest {

    void proceed();

    void cancel();
}
