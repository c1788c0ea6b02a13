/*
 * Scans running app processes on a background thread and asks the system to kill the background
 * processes of every package that isn't whitelisted, skipping this app's own process ids. The scan
 * stops at the first package that matches the blacklist and runs the found callback. The not-found
 * callback runs only when the scan finishes without such a match, and also when the scan fails
 * with an exception. A static lock makes scans started by separate threads run one after another,
 * and it is always released in the finally block.
 */
package com.renmetra.shared;

import android.app.ActivityManager;
import android.util.Log;

import com.renmetra.shared.thirdparty.TaskInfo;
import com.renmetra.shared.thirdparty.TaskInfoProvider;
import com.renmetra.shared.thirdparty.TextFormater;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class BgProcessHelperThread extends Thread {

	// Package name fragments that identify a running trainer
	private final static String[] blackList = {
		"shaobing",
		"sbtools",
		"gamehack",
		"cn.lm.sq",
		"paojiao",
		"youxia",
		"huluxia",
		"gametools",
		"org.h1.",
		"mobileanjian",
		"com.cyjh.",
	};

	// Package name prefixes whose processes are never killed
	private final static String[] whiteList = {
		"com.renmetra.",
		"com.amazon.",
		"com.facebook.",
		"com.google.",
	};

	/**
	 * Static, so it is shared by every scan thread, not held per instance.
	 */
	private static final Lock lock = new ReentrantLock();
	private Runnable m_runningTrainerNotFound = null;
	private Runnable m_runningTrainerFound = null;

	public BgProcessHelperThread(Runnable runningTrainerNotFound, Runnable runningTrainerFound) {
		m_runningTrainerNotFound = runningTrainerNotFound;
		m_runningTrainerFound = runningTrainerFound;
	}

	/**
	 * Packages that start with this app's own package name are never reported as trainers. Any
	 * other package matches if it contains any blacklist fragment.
	 */
	private static boolean processIsInBlackList(String packageName) {
		String strCurrentPackageNameLower = packageName.toLowerCase();

		if (strCurrentPackageNameLower.indexOf(GlobalVariables.packageName) != 0) {
			for (String stringInBlackList : blackList) {
				if (strCurrentPackageNameLower.indexOf(stringInBlackList) >= 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns true for this app's own package prefix or any whitelist prefix, and false otherwise.
	 * The starting value of true only survives when the name starts with this app's package name.
	 */
	private static boolean processIsInWhiteList(String packageName) {
		boolean inWhiteList = true;
		String strCurrentPackageNameLower = packageName.toLowerCase();

		if (strCurrentPackageNameLower.indexOf(GlobalVariables.packageName.toLowerCase()) != 0) {
			for (String stringInWhiteList : whiteList) {
				if (strCurrentPackageNameLower.indexOf(stringInWhiteList.toLowerCase()) == 0) {
					return inWhiteList;
				}
			}
			inWhiteList = false;
		}

		return inWhiteList;
	}

	@Override
	public void run() {
		super.run();

		lock.lock();

		try {
			List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = GlobalVariables.activityManager.getRunningAppProcesses();
			TaskInfoProvider taskInfoProvider = new TaskInfoProvider(GlobalVariables.application);
			List<TaskInfo> taskInfos = taskInfoProvider.getAllTask(runningAppProcessInfos);
			int total = 0;
			int memorySize = 0;
			int myPid = android.os.Process.myPid();
			for (TaskInfo taskInfo : taskInfos) {
				// Skips both the current process and the pid that GameApplication recorded at
				// startup, so the game never kills itself.
				if (taskInfo.getId() != myPid && taskInfo.getId() != GlobalVariables.applicationPid) {
					String strCurrentPackageName = taskInfo.getPackageName();
					if (!processIsInWhiteList(strCurrentPackageName)) {
						// A failed kill is caught for that package alone, so the loop moves on to
						// the next process.
						try {
							GlobalVariables.activityManager.killBackgroundProcesses(strCurrentPackageName);
							total++;
							// The sum is in kilobytes, as the later getSizeFromKB call expects.
							memorySize += taskInfo.getMemory();
							if (GlobalVariables.debuggable) {
								Log.w(this.toString(), "Kill process: " + strCurrentPackageName);
							}
						} catch (Exception Ex) {
							if (GlobalVariables.debuggable) {
								Log.e(this.toString(), "Kill process failed: " + strCurrentPackageName + " " + Ex.getMessage());
							}
						}
					} else {
						if (GlobalVariables.debuggable) {
							Log.w(this.toString(), "App in whitelist: " + strCurrentPackageName);
						}
					}

					// Runs after the kill step, so a non-whitelisted trainer is both killed and
					// reported. A whitelisted package that contains a fragment is still reported.
					if (processIsInBlackList(strCurrentPackageName)) {
						Log.e(this.toString(), "Trainer: " + strCurrentPackageName);
						try {
							if (m_runningTrainerFound != null) {
								m_runningTrainerFound.run();
							}
						} catch (Exception Ex) {
							if (GlobalVariables.debuggable) {
								Log.w(this.toString(), Ex.getMessage());
							}
						}
						// Leaving here skips the not-found callback below, while the finally block
						// still unlocks.
						return;
					}
				}
			}
			if (GlobalVariables.debuggable) {
				Log.e(this.toString(), "已经杀死了" + total + "个进程，释放了" + TextFormater.getSizeFromKB(memorySize) + "空间。");
			}
		} catch (Exception Ex) {
			if (GlobalVariables.debuggable) {
				Log.w(this.toString(), Ex.getMessage());
			}
		} finally {
			Log.w(this.toString(), "run unlock");
			lock.unlock();
		}

		try {
			if (m_runningTrainerNotFound != null) {
				m_runningTrainerNotFound.run();
			}
		} catch (Exception Ex) {
			if (GlobalVariables.debuggable) {
				Log.w(this.toString(), Ex.getMessage());
			}
		}
	}
}
