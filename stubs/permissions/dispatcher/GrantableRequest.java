// Stand-in for PermissionsDispatcher's runtime (its served 4.x is built on androidx): a small
// working replacement over the support library's ContextCompat and ActivityCompat.
package permissions.dispatcher;

public interface GrantableRequest extends PermissionRequest {
    void grant();
}
