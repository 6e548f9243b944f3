/*
 * Stand-in for the vendor's native of com.torreren.bayprocessor.baytalk.BTkHostMonitor (_getStatus), which has
 * no library of its own: BTkHostMonitor never loads one, so the symbol must be in a library already loaded when its
 * monitor thread first calls it. The SLEE starts BayTalk (BTkInterface.instance) in SleeProvider.createComponents
 * and creates the DispatcherImpl just after it there, whose DigitAnalyzer loads "digits" before any BayTalk peer can
 * be watched; so this file is built into libdigits.so.
 *
 * _getStatus(hostIP, timeOut): TCP "ping" of the host, the way the caller describes it ("TCP based host
 * identification"): a connect to port BT_BOUND_PORT_PING of hostIP (as imUtils.ipToInt gives it, first octet in the
 * high byte) that is accepted or refused within timeOut milliseconds means the host answers: 0; no answer in time
 * (or no route): -1, which the caller reads as NOT_AVAILABLE.
 */
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include "com_torreren_bayprocessor_baytalk_BTkHostMonitor.h"

JNIEXPORT jint JNICALL Java_com_torreren_bayprocessor_baytalk_BTkHostMonitor__1getStatus(JNIEnv *env, jobject self, jint hostIP, jint timeOut)
{
	struct sockaddr_in addr;
	struct pollfd pfd;
	int fd, err = 0;
	socklen_t len = sizeof err;

	if ((fd = socket(AF_INET, SOCK_STREAM, 0)) < 0)
		return -1;
	fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
	memset(&addr, 0, sizeof addr);
	addr.sin_family = AF_INET;
	addr.sin_port = htons(com_torreren_bayprocessor_baytalk_BTkHostMonitor_BT_BOUND_PORT_PING);
	addr.sin_addr.s_addr = htonl((uint32_t)hostIP);

	if (connect(fd, (struct sockaddr *)&addr, sizeof addr) < 0) {
		err = errno;
		if (err == EINPROGRESS) {
			pfd.fd = fd;
			pfd.events = POLLOUT;
			if (poll(&pfd, 1, timeOut) == 1)
				getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len);
			else
				err = ETIMEDOUT;
		}
	}
	close(fd);
	return (err == 0 || err == ECONNREFUSED) ? 0 : -1;
}
