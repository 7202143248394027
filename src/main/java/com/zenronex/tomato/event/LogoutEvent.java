package com.zenronex.tomato.event;

/*
    注销登陆事件
 */
public class LogoutEvent {
}
