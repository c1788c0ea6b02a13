/*
 * Pairs each given running process with its memory use, asking the activity manager one pid at a
 * time and keeping the input order; a process whose memory cannot be read is still listed, with 0.
 */
package com.renmetra.shared.thirdparty;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the running processes into TaskInfo entries. Memory that the device does not report
 * counts as 0.
 */
public class TaskInfoProvider {
	private final ActivityManager activityManager;

	public TaskInfoProvider(Context context) {
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public List<TaskInfo> getAllTask(List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos) {
		List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfos) {
			int memory = 0;
			Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[] { processInfo.pid });
			// The lookup may come back null, empty or with a null entry; any of these leaves
			// memory at 0 instead of failing.
			if (memoryInfos != null && memoryInfos.length > 0 && memoryInfos[0] != null) {
				memory = memoryInfos[0].getTotalPss();
			}
			taskInfos.add(new TaskInfo(processInfo.pid, processInfo.processName, memory));
		}
		return taskInfos;
	}
}
