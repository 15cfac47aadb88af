/*
 * Subclasses JCommonService unchanged, giving the JPush SDK a service inside this package.
 */
package com.gartador.doctor.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {}
