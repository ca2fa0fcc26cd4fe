/*
 * Defines shared integer codes as companion constants of an open class that has no state of its
 * own. There are three separate code sets: RESULT_* for the outcome of a file operation, OP_* for
 * the kind of operation, and FS_RESULT_* for filesystem errors, numbered 0 through 0x13 with no
 * gaps.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

open class FCFile {
    /**
     * The sets overlap: FS_RESULT_FR_OK and RESULT_OK are both 0, but 1 means RESULT_ERR in one
     * set and FS_RESULT_FR_DISK_ERR in the other. A caller must know which field a number came
     * from before comparing it.
     */
    companion object {
        /**
         * RESULT_* values run from 0 to 8. OP_* values start at 1, so OP_OPEN (1) equals
         * RESULT_ERR and OP_CLOSE (6) equals RESULT_LENTH_ERR.
         */
        const val RESULT_OK = 0
        const val RESULT_ERR = 1
        const val RESULT_BUSY = 2
        const val RESULT_FLIGHTING = 3
        const val RESULT_NO_TASK = 4

        const val RESULT_READ_ALL = 5

        // 包内容长度有问题
        const val RESULT_LENTH_ERR = 6

        // 校验出错
        const val RESULT_CHECK_ERR = 7
        // 未校验
        const val RESULT_NO_CHECK = 8

        // 操作类型：打开
        const val OP_OPEN = 1
        // 读取
        const val OP_READ = 2
        // 写入
        const val OP_WRITE = 3
        // 读取目录
        const val OP_READ_DIR = 4
        // 检查
        const val OP_CHECK_CLOSE = 5
        // 关闭
        const val OP_CLOSE = 6
        // 移动
        const val OP_MOVE = 7
        // 删除
        const val OP_DELETE = 8
        // 格式化
        const val OP_FORMAT = 9
        // 修改
        const val OP_MODIFY = 10

        // 错误类型
        // 0-OK
        const val FS_RESULT_FR_OK = 0
        // 1-发生不可挽回的硬件错误，或者存储卡物理故障，或存储卡被其他程序暂用，无法访问
        const val FS_RESULT_FR_DISK_ERR = 0X01
        // 2-内部错误
        const val FS_RESULT_FR_INT_ERR = 0X02
        // 3-驱动器未就绪
        const val FS_RESULT_FR_NOT_READY = 0X03
        // 4-文件不存在
        const val FS_RESULT_FR_NO_FILE = 0X04
        // 5-路径不存在
        const val FS_RESULT_FR_NO_PATH = 0X05
        // 6-路径名格式无效
        const val FS_RESULT_FR_INVALID_NAME = 0X06
        // 7-访问被拒绝
        const val FS_RESULT_FR_DENIED = 0X07
        // 8-由于已存在同名文件或目录，创建文件或目录的操作失败
        const val FS_RESULT_FR_EXIST = 0X08
        // 9-文件或目录对象无效
        const val FS_RESULT_FR_INVALID_OBJECT = 0X09
        // 10-由于写保护开关或禁用写访问而拒绝写入
        const val FS_RESULT_FR_WRITE_PROTECTED = 0X0A
        // 11-逻辑驱动器编号无效
        const val FS_RESULT_FR_INVALID_DRIVE = 0X0B
        // 12-卷没有被使用，因为f_mount没有被执行，或者在f_mkfs执行的卷注册已经被移除。在这种状态下，不可进行任何访问
        const val FS_RESULT_FR_NOT_ENABLED = 0X0C
        // 13-找不到有效的 FAT 卷
        const val FS_RESULT_FR_NO_FILESYSTEM = 0X0D
        // 14-f_mkfs 被中止
        const val FS_RESULT_FR_MKFS_ABORTED = 0X0E
        // 15-无法在规定时间内获得对卷的访问权限
        const val FS_RESULT_FR_TIMEOUT = 0X0F
        // 16-拒绝基于文件共享策略的访问
        const val FS_RESULT_FR_LOCKED = 0X10
        // 17-由于工作区不足，或者 mkfs/f_mount 中的 FF_FS_REENTRANT 问题，无法增加内部表的大小
        const val FS_RESULT_FR_NOT_ENOUGH_CORE = 0X11
        // 18-由于已打开 FF_FS_LOCK 个文件，因此操作被拒绝
        const val FS_RESULT_FR_TOO_MANY_OPEN_FILES = 0X12
        // 19-给出了非法参数
        const val FS_RESULT_FR_INVALID_PARAMETER = 0X13
    }
}
