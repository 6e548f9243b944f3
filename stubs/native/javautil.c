/*
 * Stand-in for the vendor's utility library "javautil" (libjavautil.so), which
 * com.torreren.utils.telnetprobe.TelnetProbe loads: its native _setOutputFile, used by the probe's
 * set-log-file / set-no-log commands.
 *
 * _setOutputFile(fileName) points the process's standard output (System.out and native printf alike) at the named
 * file, appending, or at the null device for "NoLog" (set-no-log: "No log output"). 0 on success, -1 if the file
 * cannot be opened; standard output is then left as it was.
 */
#include <fcntl.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include "com_torreren_utils_telnetprobe_TelnetProbe.h"

JNIEXPORT jint JNICALL Java_com_torreren_utils_telnetprobe_TelnetProbe__1setOutputFile(JNIEnv *env, jobject self, jstring fileName)
{
	const char *name;
	int fd, ret = -1;

	name = (*env)->GetStringUTFChars(env, fileName, NULL);
	fflush(stdout);
	fd = open(strcmp(name, "NoLog") == 0 ? "/dev/null" : name, O_WRONLY | O_CREAT | O_APPEND, 0644);
	if (fd >= 0) {
		ret = dup2(fd, STDOUT_FILENO) < 0 ? -1 : 0;
		close(fd);
	}
	(*env)->ReleaseStringUTFChars(env, fileName, name);
	return ret;
}
