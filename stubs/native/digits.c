/*
 * Stand-in for the vendor's digit-analysis library "digits" (libdigits.so), which
 * com.torreren.bayprocessor.slee.util.DigitAnalyzer loads. Only the natives DigitAnalyzer declares.
 *
 * Prefix table: insert(pattern[, payload]) adds a pattern (the PrefixedPatterns of the configuration,
 * e.g. "+81", "+81050", "050"); a number is matched against the longest pattern it starts with.
 *   separatePatternFromNumber(number, empty) -> "pattern|payload|rest" ("" payload when none was given)
 *   stripPatternFromNumber(number, empty)    -> "rest"
 * and both return `empty` (their second argument) when no pattern matches.
 *
 * Pre/post processing: setPrePostProcessingPattern names the numbering plan (USA, JAP, DT) and
 * setDefaultCountryCode the home country code. The four processing natives take (cli, target), as
 * DispatcherImpl, JccCallImpl.routeCall and JccConnectionImpl.selectRoute pass them, and return
 * the processed cli (..Cli) or target (..Target):
 *   preProcess*  national -> international: "+" stays, international prefix -> "+",
 *                trunk prefix or none -> "+" country code
 *   postProcess* international -> national: "+" home country code -> trunk prefix (kept once where the
 *                number already carries it, as in "+8105023456789"), another "+" country code -> international prefix
 * A number in any other form, or with no plan or country code set, is returned unchanged.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "com_torreren_bayprocessor_slee_util_DigitAnalyzer.h"

#define DA(name) JNICALL Java_com_torreren_bayprocessor_slee_util_DigitAnalyzer_##name

struct entry {
	char *pattern;
	char *payload;
};

struct plan {
	const char *name;
	const char *intl;	/* international dialling prefix */
	const char *trunk;	/* national trunk prefix */
};

static const struct plan plans[] = {
	{ "USA", "011", "1" },
	{ "JAP", "010", "0" },
	{ "DT", "00", "0" },
};

static struct entry *table;
static int entries, capacity;
static char countryCode[8];
static const struct plan *plan;

static char *getString(JNIEnv *env, jstring s)
{
	const char *utf;
	char *copy;

	utf = (*env)->GetStringUTFChars(env, s, NULL);
	copy = strdup(utf);
	(*env)->ReleaseStringUTFChars(env, s, utf);
	return copy;
}

static int startsWith(const char *s, const char *prefix)
{
	return strncmp(s, prefix, strlen(prefix)) == 0;
}

static const struct entry *longestMatch(const char *number)
{
	const struct entry *best = NULL;
	size_t bestLen = 0;
	int i;

	for (i = 0; i < entries; i++) {
		size_t len = strlen(table[i].pattern);
		if (len > bestLen && startsWith(number, table[i].pattern)) {
			best = &table[i];
			bestLen = len;
		}
	}
	return best;
}

static void add(JNIEnv *env, jstring pattern, jstring payload)
{
	if (entries == capacity) {
		capacity = capacity ? 2 * capacity : 32;
		table = realloc(table, capacity * sizeof *table);
	}
	table[entries].pattern = getString(env, pattern);
	table[entries].payload = payload ? getString(env, payload) : strdup("");
	entries++;
}

/* 0: pattern|payload|rest, 1: rest */
static jstring analyse(JNIEnv *env, jstring number, jstring empty, int restOnly)
{
	char *n = getString(env, number), *out;
	const struct entry *e;
	jstring ret;

	if ((e = longestMatch(n)) == NULL) {
		free(n);
		return empty;
	}
	out = malloc(strlen(e->pattern) + strlen(e->payload) + strlen(n) + 3);
	if (restOnly)
		strcpy(out, n + strlen(e->pattern));
	else
		sprintf(out, "%s|%s|%s", e->pattern, e->payload, n + strlen(e->pattern));
	ret = (*env)->NewStringUTF(env, out);
	free(out);
	free(n);
	return ret;
}

static jstring convert(JNIEnv *env, jstring number, int toInternational)
{
	char *n = getString(env, number), *out;
	size_t ccLen = strlen(countryCode);
	jstring ret;

	if (plan == NULL || ccLen == 0 || n[0] == '\0') {
		free(n);
		return number;
	}
	out = malloc(strlen(n) + ccLen + 8);
	if (toInternational) {
		if (n[0] == '+')
			strcpy(out, n);
		else if (startsWith(n, plan->intl))
			sprintf(out, "+%s", n + strlen(plan->intl));
		else if (startsWith(n, plan->trunk))
			sprintf(out, "+%s%s", countryCode, n + strlen(plan->trunk));
		else
			sprintf(out, "+%s%s", countryCode, n);
	} else {
		if (n[0] == '+' && startsWith(n + 1, countryCode))
			sprintf(out, "%s%s", startsWith(n + 1 + ccLen, plan->trunk) ? "" : plan->trunk, n + 1 + ccLen);
		else if (n[0] == '+')
			sprintf(out, "%s%s", plan->intl, n + 1);
		else
			strcpy(out, n);
	}
	ret = (*env)->NewStringUTF(env, out);
	free(out);
	free(n);
	return ret;
}

JNIEXPORT void DA(initialize)(JNIEnv *env, jobject self)
{
	int i;

	for (i = 0; i < entries; i++) {
		free(table[i].pattern);
		free(table[i].payload);
	}
	entries = 0;
	countryCode[0] = '\0';
	plan = NULL;
}

JNIEXPORT void DA(insert__Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring pattern)
{
	add(env, pattern, NULL);
}

JNIEXPORT void DA(insert__Ljava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring pattern, jstring payload)
{
	add(env, pattern, payload);
}

JNIEXPORT void DA(setDefaultCountryCode)(JNIEnv *env, jobject self, jstring defCC)
{
	char *cc = getString(env, defCC);

	snprintf(countryCode, sizeof countryCode, "%s", cc[0] == '+' ? cc + 1 : cc);
	free(cc);
}

JNIEXPORT void DA(setPrePostProcessingPattern)(JNIEnv *env, jobject self, jstring name)
{
	char *n = getString(env, name);
	size_t i;

	plan = NULL;
	for (i = 0; i < sizeof plans / sizeof plans[0]; i++)
		if (strcasecmp(n, plans[i].name) == 0)
			plan = &plans[i];
	free(n);
}

JNIEXPORT jstring DA(separatePatternFromNumber)(JNIEnv *env, jobject self, jstring number, jstring empty)
{
	return analyse(env, number, empty, 0);
}

JNIEXPORT jstring DA(stripPatternFromNumber)(JNIEnv *env, jobject self, jstring number, jstring empty)
{
	return analyse(env, number, empty, 1);
}

JNIEXPORT jstring DA(preProcessCli)(JNIEnv *env, jobject self, jstring cli, jstring target)
{
	return convert(env, cli, 1);
}

JNIEXPORT jstring DA(preProcessTarget)(JNIEnv *env, jobject self, jstring cli, jstring target)
{
	return convert(env, target, 1);
}

JNIEXPORT jstring DA(postProcessCli)(JNIEnv *env, jobject self, jstring cli, jstring target)
{
	return convert(env, cli, 0);
}

JNIEXPORT jstring DA(postProcessTarget)(JNIEnv *env, jobject self, jstring cli, jstring target)
{
	return convert(env, target, 0);
}
