/*
 * Grants access when the current request's user is a super user or an admin user; everyone else
 * gets false.
 */
package kd.bos.service.metadata.openapi;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class CheckUserPerm {
	public static boolean checkUserPerm() {
		long userId = RequestContext.get().getCurrUserId();
		//若不是管理员,返回false
		if (!PermissionServiceHelper.isSuperUser(userId) && !PermissionServiceHelper.isAdminUser(userId)){
			return false;
		}
		return true;
	}
}
