// Stand-in for React Native's HeadlessJsTaskService: a plain Service, since no JavaScript task can run
// here.
package com.facebook.react;

import android.app.Service;

public abstract class HeadlessJsTaskService extends Service {
}
