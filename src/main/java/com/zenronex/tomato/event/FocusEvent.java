package com.zenronex.tomato.event;

/*
  专注事件

 */
public class FocusEvent {

}
