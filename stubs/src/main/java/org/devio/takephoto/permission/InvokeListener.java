/* Stand-in for TakePhoto's InvokeListener (not served by any registry): asked before each TakePhoto call. */
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
