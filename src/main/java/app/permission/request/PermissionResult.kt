package app.permission.request

/**
 * 一次权限申请的结果：所申请的权限全部授予时 granted 为 true。
 */
class PermissionResult(val granted: Boolean)
