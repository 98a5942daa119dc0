// Stand-in for PermissionsDispatcher's GrantableRequest: a call held back until its permissions
// are granted.
package permissions.dispatcher;

/**
 * Unlike the library's GrantableRequest, this interface does not extend PermissionRequest, so it
 * has no proceed or cancel.
 */
public interface GrantableRequest {
    void grant();
}
