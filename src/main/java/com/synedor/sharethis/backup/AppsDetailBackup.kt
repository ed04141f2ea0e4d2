package com.synedor.sharethis.backup

/**
 * One launcher app in the backup list. The loader and adapter use this name for BackupItemInfo,
 * which holds the same fields.
 */
typealias AppsDetailBackup = BackupItemInfo
