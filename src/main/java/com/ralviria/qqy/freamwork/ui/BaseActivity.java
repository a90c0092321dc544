package com.ralviria.qqy.freamwork.ui;

/**
 * Activity基类（与BasicActivity相同）
 */
public class BaseActivity extends BasicActivity {
}
