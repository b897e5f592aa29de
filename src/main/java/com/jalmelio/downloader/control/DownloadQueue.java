/*
 * Manages download scheduling over three static lists owned by DownloadService: downloading,
 * pending and paused. canDownload caps the downloading list at MAX_COUNT tasks. getNextDownTask
 * moves one pending task into downloading, picking by priority (IMMEDIATELY, then HIGH, NORMAL and
 * LOW) and falling back to the head of the pending list. The lookup and removal methods match
 * tasks by entity.id. All state lives in DownloadService, so every instance, including ones made
 * through the public constructor, works on the same lists.
 */
package com.jalmelio.downloader.control;

import android.text.TextUtils;

import com.jalmelio.downloader.DownloadService;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownTask;
import com.jalmelio.downloader.entity.Priority;
import com.jalmelio.downloader.util.LogUtils;

import java.util.ArrayList;

public class DownloadQueue {
	/**
	 * With three tasks downloading, canDownload returns false and getNextDownTask returns null.
	 */
	private static final int MAX_COUNT = 3;
	private static DownloadQueue instance = null;

	/**
	 * getNextDownTask reads the instance field directly, so getInstance must have run before it or
	 * that call throws NullPointerException.
	 */
	public static DownloadQueue getInstance() {
		if (instance == null) {
			synchronized (DownloadQueue.class) {
				if (instance == null) {
					instance = new DownloadQueue();
				}
			}
		}
		return instance;
	}

	public DownloadQueue() {

	}

	public boolean canDownload() {
		// A null downloading list counts as having free room.
		if (DownloadService.mDownloadingQuques == null || DownloadService.mDownloadingQuques.size() < MAX_COUNT)
			return true;
		else
			return false;
	}

	/**
	 * Returns true only when all three lists are empty, and each list must be non-null.
	 */
	public boolean remainDownTask() {
		return DownloadService.mDownloadingQuques.size() == 0 && DownloadService.mPendingQuques.size() == 0 && DownloadService.mPausedQuques.size() == 0;
	}

	/**
	 * The scan stops and returns null at the first null element, even if a later element has the
	 * matching id.
	 */
	public DownTask isTaskDownloading(String id) {
		for (int i = 0; i < DownloadService.mDownloadingQuques.size(); i++) {
			DownTask task = DownloadService.mDownloadingQuques.get(i);
			if (task == null)
				return null;
			FileEntity entity = task.getEntity();
			if (entity.id.equals(id)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * Like isTaskDownloading, this stops at the first null element.
	 */
	public DownTask isTaskPending(String id) {
		DownTask curtask = null;
		for (int i = 0; i < DownloadService.mPendingQuques.size(); i++) {
			DownTask task = DownloadService.mPendingQuques.get(i);
			if (task == null)
				break;
			FileEntity entity = task.getEntity();
			if (entity.id.equals(id)) {
				curtask = task;
				break;
			}
		}
		return curtask;
	}

	/**
	 * Checks pending, then paused, then downloading, and skips null tasks and entities. The first
	 * match wins, so an id present in two lists is reported from the earlier one.
	 */
	public DownTask isTaskExist(String id) {
		LogUtils.e("isTaskExist:" + id);
		DownTask curtask = null;
		if (DownloadService.mPendingQuques != null && DownloadService.mPendingQuques.size() > 0) {
			for (int i = 0; i < DownloadService.mPendingQuques.size(); i++) {
				DownTask task = DownloadService.mPendingQuques.get(i);
				if (task != null) {
					FileEntity entity = task.getEntity();
					if (entity != null) {
						if (entity.id.equals(id)) {
							curtask = task;
							LogUtils.e("任务在等待队列中 ");
							return curtask;
						}
					}
				}
			}
		}
		if (DownloadService.mPausedQuques != null && DownloadService.mPausedQuques.size() > 0) {
			for (int i = 0; i < DownloadService.mPausedQuques.size(); i++) {
				DownTask task = DownloadService.mPausedQuques.get(i);
				if (task != null) {
					FileEntity entity = task.getEntity();
					if (entity != null) {
						if (entity.id.equals(id)) {
							curtask = task;
							LogUtils.e("任务在暂停队列中 ");
							return curtask;
						}
					}
				}
			}
		}
		if (DownloadService.mDownloadingQuques != null && DownloadService.mDownloadingQuques.size() > 0) {
			for (int i = 0; i < DownloadService.mDownloadingQuques.size(); i++) {
				DownTask task = DownloadService.mDownloadingQuques.get(i);
				if (task != null) {
					FileEntity entity = task.getEntity();
					if (entity != null) {
						if (entity.id.equals(id)) {
							curtask = task;
							LogUtils.e("任务在下载队列中 ");
							return curtask;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * There are no null checks here, so a null task or entity in the paused list throws.
	 */
	public DownTask isTaskPaused(String id) {
		for (int i = 0; i < DownloadService.mPausedQuques.size(); i++) {
			DownTask task = DownloadService.mPausedQuques.get(i);
			FileEntity entity = task.getEntity();
			if (entity.id.equals(id)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * contains and remove both match by equals on DownTask, so only that object is removed, not
	 * other tasks with the same id.
	 */
	public void removeDownloadingTask(DownTask task) {
		if (task != null) {
			if (DownloadService.mDownloadingQuques.contains(task))
				DownloadService.mDownloadingQuques.remove(task);
		}
	}

	public void removePendingTask(DownTask task) {
		if (task != null) {
			if (DownloadService.mPendingQuques.contains(task))
				DownloadService.mPendingQuques.remove(task);
		}
	}

	/**
	 * Removes every task with this id from all three lists.
	 */
	public void removeTask(String id) {
		LogUtils.e("从下载队列中移除");
		removeFromQueue(id, DownloadService.mDownloadingQuques);
		LogUtils.e("从等待下载队列中移除");
		removeFromQueue(id, DownloadService.mPendingQuques);
		LogUtils.e("从暂停下载队列中移除");
		removeFromQueue(id, DownloadService.mPausedQuques);
	}

	public void removeFromQueue(String id, ArrayList<DownTask> queues) {
		LogUtils.e("removeFromQueue():" + (queues == null ? 0 : queues.size()));
		if (TextUtils.isEmpty(id) || queues == null || queues.size() == 0)
			return;
		for (int i = 0; i < queues.size(); i++) {
			DownTask task = queues.get(i);
			if (task != null) {
				FileEntity entity = task.getEntity();
				if (entity.id.equals(id)) {
					// Stepping i back keeps the index on the element that shifted into the freed
					// slot. For [A,A,B], removing A twice leaves [B] and no consecutive match is
					// skipped.
					queues.remove(i);
					i--;
				}
			}
		}
	}

	public void removePauseTask(DownTask task) {
		if (task != null) {
			if (DownloadService.mPausedQuques.contains(task))
				DownloadService.mPausedQuques.remove(task);
		}
	}

	public void pauseTask(DownTask task) {
		if (DownloadService.mPausedQuques.contains(task))
			return;
		if (task != null) {
		}
	}

	/**
	 * Returns null when nothing is pending or the cap is reached. Otherwise the returned task has
	 * already been moved from pending to downloading.
	 */
	public DownTask getNextDownTask() {
		DownTask downTask = null;
		if (DownloadService.mPendingQuques.size() == 0 || !instance.canDownload())
			return downTask;
		downTask = getNextPriorityTask(Priority.IMMEDIATELY);
		if (downTask == null)
			downTask = getNextPriorityTask(Priority.HIGH);
		if (downTask == null)
			downTask = getNextPriorityTask(Priority.NORMAL);
		if (downTask == null)
			downTask = getNextPriorityTask(Priority.LOW);
		// This fallback is reached only when no pending entity's priority equals any of the four
		// values.
		if (downTask == null) {
			downTask = DownloadService.mPendingQuques.get(0);
			// addTaskToQueue ignores duplicates, so a task already in downloading is just dropped
			// from pending.
			addTaskToQueue(downTask, DownloadService.mDownloadingQuques);
			DownloadService.mPendingQuques.remove(downTask);
		}
		return downTask;
	}

	public void addTaskToQueue(DownTask task, ArrayList<DownTask> queues) {
		// Null tasks and tasks already present (by equals) are ignored.
		if (task != null && queues != null && !queues.contains(task))
			queues.add(task);
	}

	public DownTask getNextPriorityTask(Priority priority) {
		DownTask downTask = null;
		// The first match in list order is taken, so tasks of the same priority leave in FIFO
		// order. A null priority on any entity makes equals throw.
		for (int i = 0; i < DownloadService.mPendingQuques.size(); i++) {
			if (DownloadService.mPendingQuques.get(i).getEntity().priority.equals(priority)) {
				downTask = DownloadService.mPendingQuques.get(i);
				addTaskToQueue(downTask, DownloadService.mDownloadingQuques);
				// Removing by index i is safe because the loop breaks right after.
				DownloadService.mPendingQuques.remove(i);
				break;
			}
		}
		return downTask;
	}

	public int getPausedListSize() {
		// A null paused list is reported as size 0.
		return DownloadService.mPausedQuques == null ? 0 :DownloadService.mPausedQuques.size();
	}

	public ArrayList<DownTask> getPendingQueues() {
		// These getters return the live lists, so a caller that changes them changes
		// DownloadService's state.
		return DownloadService.mPendingQuques;
	}

	public ArrayList<DownTask> getDownloadingQueues() {
		return DownloadService.mDownloadingQuques;
	}

	public ArrayList<DownTask> getPausedQueues() {
		return DownloadService.mPausedQuques;
	}
}
