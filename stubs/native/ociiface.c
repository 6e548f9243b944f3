/*
 * Stand-in for the vendor's JNI-OCI library "ociiface" (libociiface.so), which
 * com.torreren.bayprocessor.slee.internalservices.DbAccessServiceImpl loads.
 *
 * Session bookkeeping (real): initJniOci(count, user, password, sid) records the database `sid` as having its OCI
 * sessions open (count: one per DB thread of the caller, plus the heartbeat) and answers "success", the caller's
 * test; an error text otherwise. shutdownOciIface(sid) closes them again; getPid is the process id.
 *
 * The other natives are the vendor's own Oracle procedures for VPN, toll-free, prepaid, charging and rating, which
 * cannot be had and would outgrow their callers. Each is a plain stand-in that does no work and gives the answer its
 * caller in DbAccessServiceImpl already handles for "not found" or "failed":
 *   - the subscriber-profile lookup (getOciSubsProfile) finds no entry, so the caller returns no profile;
 *   - restore queries answer -1 with the reason in their error array (the caller raises DbException);
 *   - int / float procedures answer -1, the failure value their callers test, with the reason in the error array;
 *   - String procedures answer null ("no result"; purchaseCard and the reset*CallState callers raise DbException),
 *     CallGetOciAnnAndOffer and ociGetIspIdRanges an empty answer;
 *   - the void writers (ociClearPinFromDb, ociUpdateUsageRecord, OciWritePrepaidCDR) have no answer but an
 *     exception, and their callers take any exception for a lost database (tryReconnect, which exits a SLEE that
 *     has no peer database): they return without effect.
 * None of them throws.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include "com_torreren_bayprocessor_slee_internalservices_DbAccessServiceImpl.h"

#define DB(name) JNICALL Java_com_torreren_bayprocessor_slee_internalservices_DbAccessServiceImpl_##name
#define MAX_DBS 8

static char *sids[MAX_DBS];	/* the databases with open sessions */

static int findDb(const char *sid)
{
	int i;

	for (i = 0; i < MAX_DBS; i++)
		if (sids[i] != NULL && strcmp(sids[i], sid) == 0)
			return i;
	return -1;
}

/* puts "<procedure>: not available" into errors[0], where the callers read the reason of a failure */
static void notAvailable(JNIEnv *env, jobjectArray errors, const char *procedure)
{
	char msg[128];

	snprintf(msg, sizeof msg, "%s: vendor OCI procedure not available (ociiface stand-in)", procedure);
	if (errors != NULL && (*env)->GetArrayLength(env, errors) > 0)
		(*env)->SetObjectArrayElement(env, errors, 0, (*env)->NewStringUTF(env, msg));
}

JNIEXPORT jint DB(getPid)(JNIEnv *env, jobject self)
{
	return getpid();
}

JNIEXPORT jstring DB(initJniOci)(JNIEnv *env, jobject self, jint count, jstring user, jstring password, jstring sid)
{
	const char *s;
	const char *error = NULL;
	int i;

	s = (*env)->GetStringUTFChars(env, sid, NULL);
	if ((i = findDb(s)) < 0)
		for (i = 0; i < MAX_DBS && sids[i] != NULL; i++)
			;
	if (i == MAX_DBS)
		error = "too many databases";
	else if (sids[i] == NULL)
		sids[i] = strdup(s);
	(*env)->ReleaseStringUTFChars(env, sid, s);
	return (*env)->NewStringUTF(env, error ? error : "success");
}

JNIEXPORT void DB(shutdownOciIface)(JNIEnv *env, jobject self, jstring sid)
{
	const char *s;
	int i;

	s = (*env)->GetStringUTFChars(env, sid, NULL);
	if ((i = findDb(s)) >= 0) {
		free(sids[i]);
		sids[i] = NULL;
	}
	(*env)->ReleaseStringUTFChars(env, sid, s);
}

/* ---- subscriber profile, VPN and toll-free ---- */

JNIEXPORT jint DB(getOciSubsProfile)(JNIEnv *env, jobject self, jstring p1, jstring p2, jstring p3, jstring p4, jint p5, jint p6, jint p7, jint p8, jint p9, jint p10, jstring p11, jintArray result, jobjectArray name, jobjectArray err)
{
	return 0;	/* result[1] (entry found) stays 0 */
}

JNIEXPORT jint DB(doVpnRestoreQuery)(JNIEnv *env, jobject self, jobjectArray p1, jintArray p2, jint p3, jstring p4, jstring p5, jobjectArray err)
{
	notAvailable(env, err, "doVpnRestoreQuery");
	return -1;
}

JNIEXPORT jint DB(doTfRestoreQuery)(JNIEnv *env, jobject self, jobjectArray p1, jintArray p2, jint p3, jstring p4, jstring p5, jobjectArray err)
{
	notAvailable(env, err, "doTfRestoreQuery");
	return -1;
}

JNIEXPORT jstring DB(doTollFreeTwoLevel)(JNIEnv *env, jobject self, jstring p1, jstring p2, jstring p3, jstring p4, jint p5, jint p6, jint p7, jint p8, jint p9, jint p10, jint p11, jint p12, jstring p13, jint p14, jint p15, jint p16, jint p17, jstring p18, jint p19, jstring p20, jint p21)
{
	return NULL;
}

JNIEXPORT jstring DB(callOCIApplyOrigFeatures)(JNIEnv *env, jobject self, jstring p1, jstring p2, jstring p3, jstring p4, jint p5, jint p6, jstring p7, jint p8, jstring p9, jint p10, jstring p11)
{
	return NULL;
}

JNIEXPORT jstring DB(callDoTfMenu)(JNIEnv *env, jobject self, jstring p1, jstring p2, jstring p3, jint p4, jint p5, jint p6, jint p7, jint p8, jstring p9)
{
	return NULL;
}

JNIEXPORT jstring DB(callDoTfTranslation)(JNIEnv *env, jobject self, jstring p1, jstring p2, jstring p3, jint p4, jint p5, jint p6, jstring p7, jint p8, jstring p9, jint p10, jstring p11)
{
	return NULL;
}

JNIEXPORT jstring DB(callDoTollFreeEnter)(JNIEnv *env, jobject self, jstring p1, jstring p2, jstring p3, jint p4, jint p5, jint p6, jint p7, jint p8, jint p9, jint p10, jstring p11, jstring p12, jint p13, jstring p14)
{
	return NULL;
}

JNIEXPORT jstring DB(callFetchTFProfileAndRoutingTree)(JNIEnv *env, jobject self, jstring p1, jstring p2, jstring p3, jstring p4, jstring p5, jstring p6, jstring p7, jstring p8, jstring p9, jstring p10, jstring p11, jstring p12, jstring p13, jint p14, jstring p15, jstring p16, jstring p17, jint p18, jstring p19)
{
	return NULL;
}

JNIEXPORT jstring DB(callExecuteRoutingTree)(JNIEnv *env, jobject self, jstring p1, jstring p2, jstring p3, jstring p4, jstring p5, jstring p6, jstring p7, jstring p8, jstring p9, jstring p10, jstring p11, jstring p12, jint p13, jstring p14, jstring p15, jstring p16, jstring p17, jint p18, jstring p19)
{
	return NULL;
}

JNIEXPORT jstring DB(ociCallAcValidateAccountCode)(JNIEnv *env, jobject self, jstring p1, jstring p2, jint p3, jstring p4)
{
	return NULL;
}

JNIEXPORT jstring DB(ociCallAcIvrQuery)(JNIEnv *env, jobject self, jstring p1, jint p2, jint p3, jstring p4)
{
	return NULL;
}

/* ---- prepaid ---- */

JNIEXPORT jint DB(doPrepaidRestoreQuery)(JNIEnv *env, jobject self, jobjectArray p1, jintArray p2, jint p3, jint p4, jstring p5, jobjectArray err)
{
	notAvailable(env, err, "doPrepaidRestoreQuery");
	return -1;
}

JNIEXPORT jstring DB(CallGetOciAnnAndOffer)(JNIEnv *env, jobject self, jstring p1, jint p2, jint p3, jint p4, jint p5, jint p6, jint p7, jstring p8, jint p9, jstring p10)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint DB(CallGetOciInfoForCli)(JNIEnv *env, jobject self, jint p1, jint p2, jint p3, jstring p4, jint p5, jint p6, jstring p7, jint p8, jint p9, jint p10, jstring p11, jstring p12, jobject p13, jint p14, jstring p15)
{
	return -1;
}

JNIEXPORT jint DB(ociApplyUserFeatures)(JNIEnv *env, jobject self, jstring p1, jint p2, jint p3, jstring p4, jint p5, jint p6, jint p7, jint p8, jobject p9, jint p10, jstring p11)
{
	return -1;
}

JNIEXPORT jint DB(ociLockPinInDb)(JNIEnv *env, jobject self, jint p1, jint p2, jint p3, jint p4, jstring p5, jstring p6, jobject p7, jint p8, jstring p9)
{
	return -1;
}

JNIEXPORT jint DB(ociResetSrvCallState)(JNIEnv *env, jobject self, jstring p1, jobject p2, jint p3, jstring p4)
{
	return -1;
}

JNIEXPORT void DB(ociGetIspIdRanges)(JNIEnv *env, jobject self, jobject ranges, jint p2, jstring p3)
{
	/* no ranges: the buffer stays empty */
}

JNIEXPORT void DB(ociClearPinFromDb)(JNIEnv *env, jobject self, jint p1, jint p2, jint p3, jint p4, jstring p5)
{
}

JNIEXPORT void DB(ociUpdateUsageRecord)(JNIEnv *env, jobject self, jint p1, jint p2, jint p3, jint p4, jstring p5)
{
}

JNIEXPORT void DB(OciWritePrepaidCDR)(JNIEnv *env, jobject self, jint p1, jshort p2, jint p3, jshort p4, jstring p5, jstring p6, jstring p7, jstring p8, jstring p9, jstring p10, jint p11, jstring p12, jstring p13, jstring p14, jstring p15, jstring p16, jlong p17, jstring p18, jlong p19, jshort p20, jfloat p21, jint p22, jfloat p23, jfloat p24, jint p25, jint p26, jint p27, jstring p28, jint p29, jint p30, jstring p31)
{
}

/* ---- charging ---- */

JNIEXPORT jint DB(authenticate)(JNIEnv *env, jobject self, jstring p1, jint p2, jint p3, jint p4, jint p5, jstring p6, jobject p7, jint p8, jstring p9, jobjectArray err)
{
	notAvailable(env, err, "authenticate");
	return -1;
}

JNIEXPORT jfloat DB(reserveAmount)(JNIEnv *env, jobject self, jint p1, jfloat p2, jint p3, jint p4, jint p5, jint p6, jint p7, jint p8, jint p9, jint p10, jstring p11, jint p12, jstring p13, jobjectArray err)
{
	notAvailable(env, err, "reserveAmount");
	return -1;
}

JNIEXPORT jint DB(debitAmount)(JNIEnv *env, jobject self, jint p1, jfloat p2, jint p3, jint p4, jint p5, jint p6, jint p7, jint p8, jint p9, jint p10, jstring p11, jint p12, jstring p13, jobjectArray err)
{
	notAvailable(env, err, "debitAmount");
	return -1;
}

JNIEXPORT jint DB(directTransaction)(JNIEnv *env, jobject self, jint p1, jint p2, jfloat p3, jint p4, jint p5, jint p6, jint p7, jint p8, jint p9, jint p10, jint p11, jstring p12, jint p13, jstring p14, jobjectArray err)
{
	notAvailable(env, err, "directTransaction");
	return -1;
}

JNIEXPORT jfloat DB(getTransactionHistory)(JNIEnv *env, jobject self, jint p1, jint p2, jint p3, jstring p4, jobjectArray err)
{
	notAvailable(env, err, "getTransactionHistory");
	return -1;
}

JNIEXPORT jfloat DB(fetchAmountLeft)(JNIEnv *env, jobject self, jint p1, jint p2, jstring p3, jobjectArray err)
{
	notAvailable(env, err, "fetchAmountLeft");
	return -1;
}

JNIEXPORT jstring DB(purchaseCard)(JNIEnv *env, jobject self, jint p1, jstring p2, jint p3, jint p4, jint p5, jstring p6, jobjectArray err)
{
	notAvailable(env, err, "purchaseCard");
	return NULL;
}

JNIEXPORT jstring DB(resetChargingCallState)(JNIEnv *env, jobject self, jint p1, jint p2, jstring p3, jobjectArray err)
{
	notAvailable(env, err, "resetChargingCallState");
	return NULL;
}

JNIEXPORT jint DB(fetchLUSeqLot)(JNIEnv *env, jobject self, jstring p1, jint p2, jint p3, jstring p4, jobjectArray err)
{
	notAvailable(env, err, "fetchLUSeqLot");
	return -1;
}

JNIEXPORT jint DB(aggregateBalance)(JNIEnv *env, jobject self, jint p1, jint p2, jint p3, jint p4, jint p5, jint p6, jint p7, jint p8, jint p9, jint p10, jstring p11, jfloatArray p12, jobjectArray p13, jint p14, jstring p15, jobjectArray err)
{
	notAvailable(env, err, "aggregateBalance");
	return -1;
}

/* ---- rating ---- */

JNIEXPORT jfloat DB(getRatingInfo__Ljava_lang_String_2ILjava_lang_String_2FFFIILjava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2IILjava_lang_String_2Ljava_lang_String_2IILjava_lang_String_2ILjava_lang_String_2_3Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring p1, jint p2, jstring p3, jfloat p4, jfloat p5, jfloat p6, jint p7, jint p8, jstring p9, jstring p10, jstring p11, jint p12, jint p13, jstring p14, jstring p15, jint p16, jint p17, jstring p18, jint p19, jstring p20, jobjectArray err)
{
	notAvailable(env, err, "getRatingInfo");
	return -1;
}

JNIEXPORT jfloat DB(getRatingInfo__Ljava_lang_String_2ILjava_lang_String_2FFFFFIILjava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2IILjava_lang_String_2Ljava_lang_String_2IILjava_lang_String_2ILjava_lang_String_2_3Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring p1, jint p2, jstring p3, jfloat p4, jfloat p5, jfloat p6, jfloat p7, jfloat p8, jint p9, jint p10, jstring p11, jstring p12, jstring p13, jint p14, jint p15, jstring p16, jstring p17, jint p18, jint p19, jstring p20, jint p21, jstring p22, jobjectArray err)
{
	notAvailable(env, err, "getRatingInfo");
	return -1;
}

JNIEXPORT jint DB(getRatePlanDetails)(JNIEnv *env, jobject self, jstring p1, jint p2, jintArray p3, jfloatArray p4, jint p5, jstring p6, jobjectArray err)
{
	notAvailable(env, err, "getRatePlanDetails");
	return -1;
}

JNIEXPORT jstring DB(resetRatingCallState)(JNIEnv *env, jobject self, jint p1, jint p2, jstring p3, jobjectArray err)
{
	notAvailable(env, err, "resetRatingCallState");
	return NULL;
}
