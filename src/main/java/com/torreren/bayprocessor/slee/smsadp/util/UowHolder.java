package com.torreren.bayprocessor.slee.smsadp.util;

import java.util.HashMap;

/**
 * Holds the unit of work (id and SmsAdpConstants status) of each user and
 * service for which the SmsAdaptor requested a lock from the SMS agent, and
 * lets a caller wait until the status changes.
 */
public class UowHolder {

	private static UowHolder instance = new UowHolder();

	private HashMap uowMap = new HashMap();

	private static class Uow {
		long uowId;
		int status;

		Uow(long uowId, int status) {
			this.uowId = uowId;
			this.status = status;
		}
	}

	public static UowHolder getInstance() {
		return instance;
	}

	private static String key(long userId, int serviceId) {
		return userId + ":" + serviceId;
	}

	public synchronized boolean isUowAvailable(long userId, int serviceId) {
		return uowMap.containsKey(key(userId, serviceId));
	}

	public synchronized int getUowStatusForUser(long userId, int serviceId) {
		Uow uow = (Uow)uowMap.get(key(userId, serviceId));
		return uow == null ? SmsAdpConstants.NOT_KNOWN : uow.status;
	}

	/**
	 * @return the unit of work id, or -1 when no lock was requested
	 */
	public synchronized long getUowForUser(long userId, int serviceId) {
		Uow uow = (Uow)uowMap.get(key(userId, serviceId));
		return uow == null ? -1 : uow.uowId;
	}

	public synchronized int addUow(long userId, int serviceId, long uowId, int status) {
		uowMap.put(key(userId, serviceId), new Uow(uowId, status));
		return status;
	}

	/**
	 * @return the new status, or -1 when there is no unit of work for the user
	 */
	public synchronized int updateUow(long userId, int serviceId, int status) {
		return updateUow(userId, serviceId, getUowForUser(userId, serviceId), status);
	}

	public synchronized int updateUow(long userId, int serviceId, long uowId, int status) {
		Uow uow = (Uow)uowMap.get(key(userId, serviceId));
		if (uow == null)
			return SmsAdpConstants.NOT_KNOWN;
		uow.uowId = uowId;
		uow.status = status;
		notifyAll();
		return status;
	}

	/**
	 * @return the status of the removed unit of work, or -1
	 */
	public synchronized int removeUow(long userId, int serviceId) {
		Uow uow = (Uow)uowMap.remove(key(userId, serviceId));
		notifyAll();
		return uow == null ? SmsAdpConstants.NOT_KNOWN : uow.status;
	}

	/**
	 * Waits up to timeout milliseconds while the unit of work awaits the SMS agent's answer
	 * (status STATUS_UOW_REQUESTED or STATUS_OP_REQ_SENT).
	 * @return the status then, or -1 when the unit of work is gone
	 */
	public synchronized int waitOnUow(long userId, int serviceId, long timeout) {
		String key = key(userId, serviceId);
		long end = System.currentTimeMillis() + timeout;
		Uow uow;
		while ((uow = (Uow)uowMap.get(key)) != null
				&& (uow.status == SmsAdpConstants.STATUS_UOW_REQUESTED || uow.status == SmsAdpConstants.STATUS_OP_REQ_SENT)) {
			long remaining = end - System.currentTimeMillis();
			if (remaining <= 0)
				break;
			try {
				wait(remaining);
			} catch (InterruptedException e) {
				break;
			}
		}
		return uow == null ? SmsAdpConstants.NOT_KNOWN : uow.status;
	}
}
