/*
 * Declares the two callbacks a confirm dialog invokes, one per button.
 */
package com.ralviria.qqy.util.confirm;

/**
 * 警告框回调方法集合
 */
public interface AlertCallback {

    abstract void confirmCallback();
    abstract void cancelCallback();

}
