/*
 * Defines custom permission name strings in a nested permission class, each prefixed with this
 * package name, so code can refer to them as Manifest.permission constants.
 */
package com.evralio.demo.member;

/**
 * 存放权限常量
 *
 */

public final class Manifest {

    public static final class permission { 
        /**
         * 接收到推送来的消息的时候有权限去接受 注意匹配
         */
        public static final String RECEIVE_MSG = "com.evralio.demo.member.permission.RECEIVE_MSG";
        /**
         * 来电所用到的权限
         */
        public static final String INCOMING_CALL = "com.evralio.demo.member.permission.INCOMING_CALL";
    }
}
