/*
 * Contract for a permission request: its code, permission list, and grant and denial handlers.
 */
package com.alveLor.IdleGods.permission;

public interface PermissionInterface {
    int getPermissionsRequestCode();//获取权限请求码
    String[] getPermissions();//获取权限列表
    void requestPermissionsSuccess();//同意权限执行操作
    void requestPermissionsFail();//拒绝权限执行操作
}
