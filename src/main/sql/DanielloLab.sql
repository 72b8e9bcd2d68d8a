-- DanielloLab: the part of the lab's database that the app queries, in its plainest working form.
-- Loads more than once without failing. The app's users are login roles, members of one of the groups.

DO $$
BEGIN
    IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'CustomerDanielloLab') THEN CREATE ROLE "CustomerDanielloLab" NOLOGIN; END IF;
    IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'CustTecDanielloLab') THEN CREATE ROLE "CustTecDanielloLab" NOLOGIN; END IF;
    IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'CustAgroDanielloLab') THEN CREATE ROLE "CustAgroDanielloLab" NOLOGIN; END IF;
END $$;

CREATE SCHEMA IF NOT EXISTS easylab;
CREATE SCHEMA IF NOT EXISTS app;

-- login, permissions, password
CREATE TABLE IF NOT EXISTS "Tabella_Utenti_Clienti" (
    "ID" serial PRIMARY KEY,
    "Nome_Utente" text NOT NULL,
    "IDcliente" integer,
    "IDazienda" integer
);

CREATE OR REPLACE VIEW "Vista_Gruppi_Utenti" AS
    SELECT g.rolname::text "Gruppo", u.rolname::text "Utente"
    FROM pg_auth_members m
        JOIN pg_roles g ON g.oid = m.roleid
        JOIN pg_roles u ON u.oid = m.member;

CREATE TABLE IF NOT EXISTS "Tabella_Gestione_Password" (
    "ID" serial PRIMARY KEY,
    "User" text NOT NULL,
    "Passw" text,
    "Scadenza" date DEFAULT current_date + 90
);

-- the clients of the current user
CREATE OR REPLACE FUNCTION easylab."Clienti_Utente"() RETURNS SETOF integer LANGUAGE sql STABLE AS $$
    SELECT "IDcliente" FROM "Tabella_Utenti_Clienti" WHERE "Nome_Utente" = current_user AND "IDcliente" IS NOT NULL
$$;

-- early results
CREATE TABLE IF NOT EXISTS easylab."Tabella_AnticipoRisultati" (
    "ID" serial PRIMARY KEY,
    "IDcliente" integer NOT NULL,
    "IDcampione" integer NOT NULL,
    "IDupdate" integer NOT NULL DEFAULT 0,
    "Data" timestamp NOT NULL DEFAULT now(),
    "Sintesi_Prove" text NOT NULL DEFAULT '',
    "Matrice" text NOT NULL DEFAULT '',
    "Read" boolean NOT NULL DEFAULT false,
    "MessaggioRDP" text NOT NULL DEFAULT ''
);

CREATE OR REPLACE FUNCTION easylab."Lista_AnticipoRisultati"("IDcliente" integer, "SoloNonLetti" boolean, "IDcampione" integer)
RETURNS TABLE ("ID" integer, "Data" timestamp, "DataTXT" text, "Sintesi_Prove" text, "Matrice" text,
               "IDupdate" integer, "Read" boolean, "IDcampione" integer)
LANGUAGE sql STABLE AS $$
    SELECT a."ID", a."Data", to_char(a."Data", 'dd/mm/yyyy hh24:mi'), a."Sintesi_Prove", a."Matrice",
           a."IDupdate", a."Read", a."IDcampione"
    FROM easylab."Tabella_AnticipoRisultati" a
    WHERE a."IDcliente" IN (SELECT easylab."Clienti_Utente"())
      AND ($1 IS NULL OR a."IDcliente" = $1)
      AND ($3 IS NULL OR a."IDcampione" = $3)
      AND NOT (coalesce($2, false) AND a."Read")
$$;

CREATE TABLE IF NOT EXISTS easylab."Tabella_AnticipoRisultati_Dettagli" (
    "IDdett" serial PRIMARY KEY,
    "IDcampione" integer NOT NULL,
    "Acc_Num" text NOT NULL DEFAULT '',
    "Data_Ingr_Camp" date,
    "Committente" text NOT NULL DEFAULT '',
    "Matrice" text NOT NULL DEFAULT '',
    "Produttore" text NOT NULL DEFAULT '',
    "Analisi_Richiesta" text NOT NULL DEFAULT '',
    "Lotto" text NOT NULL DEFAULT '',
    "Gruppo" text NOT NULL DEFAULT '',
    "Serra" text NOT NULL DEFAULT '',
    "Tunnel" text NOT NULL DEFAULT '',
    "GGN" text NOT NULL DEFAULT '',
    "Origine" text NOT NULL DEFAULT '',
    "Raccolto" text NOT NULL DEFAULT '',
    "Cod_Az_Bio" text NOT NULL DEFAULT '',
    "GDO" text NOT NULL DEFAULT '',
    "Foglio" text NOT NULL DEFAULT '',
    "Particella" text NOT NULL DEFAULT '',
    "Luogo_Prelievo" text NOT NULL DEFAULT '',
    "Azienda_Campionamento" text NOT NULL DEFAULT '',
    "Num_Residui" text NOT NULL DEFAULT '',
    "Principio_Attivo" text NOT NULL DEFAULT '',
    "Esito" text NOT NULL DEFAULT '',
    "Lim_Norm" text NOT NULL DEFAULT '',
    "Princ_Conforme" text NOT NULL DEFAULT '',
    "Residuo_Perc" text NOT NULL DEFAULT '',
    "Colore" text NOT NULL DEFAULT '',
    "RDP" text NOT NULL DEFAULT '',
    "UltimoAggiornamento" text NOT NULL DEFAULT '',
    "LOQ" numeric,
    "UM" text
);

-- the samples of the current user's clients
CREATE OR REPLACE FUNCTION easylab."Campione_Utente"("IDcampione" integer) RETURNS boolean LANGUAGE sql STABLE AS $$
    SELECT EXISTS (SELECT FROM easylab."Tabella_AnticipoRisultati"
                   WHERE "IDcampione" = $1 AND "IDcliente" IN (SELECT easylab."Clienti_Utente"()))
$$;

CREATE OR REPLACE FUNCTION easylab."Lista_AnticipoRisultati_Dettagli"("IDcampione" integer)
RETURNS TABLE ("Acc_Num" text, "Data_Ingr_Camp" date, "DataTXT" text, "Committente" text, "Matrice" text,
               "Produttore" text, "Analisi_Richiesta" text, "Lotto" text, "Gruppo" text, "Serra" text,
               "Tunnel" text, "GGN" text, "Origine" text, "Raccolto" text, "Cod_Az_Bio" text, "GDO" text,
               "Foglio" text, "Particella" text, "Luogo_Prelievo" text, "Azienda_Campionamento" text,
               "Num_Residui" text, "Principio_Attivo" text, "Esito" text, "Lim_Norm" text,
               "Princ_Conforme" text, "Residuo_Perc" text, "IDdett" integer, "Colore" text, "RDP" text,
               "UltimoAggiornamento" text, "LOQ" numeric, "UM" text)
LANGUAGE sql STABLE AS $$
    SELECT d."Acc_Num", d."Data_Ingr_Camp", coalesce(to_char(d."Data_Ingr_Camp", 'dd/mm/yyyy'), ''), d."Committente",
           d."Matrice", d."Produttore", d."Analisi_Richiesta", d."Lotto", d."Gruppo", d."Serra", d."Tunnel", d."GGN",
           d."Origine", d."Raccolto", d."Cod_Az_Bio", d."GDO", d."Foglio", d."Particella", d."Luogo_Prelievo",
           d."Azienda_Campionamento", d."Num_Residui", d."Principio_Attivo", d."Esito", d."Lim_Norm",
           d."Princ_Conforme", d."Residuo_Perc", d."IDdett", d."Colore", d."RDP", d."UltimoAggiornamento",
           d."LOQ", d."UM"
    FROM easylab."Tabella_AnticipoRisultati_Dettagli" d
    WHERE d."IDcampione" = $1 AND easylab."Campione_Utente"($1)
    ORDER BY d."IDdett"
$$;

CREATE OR REPLACE FUNCTION app."MessaggioRDP"("IDcampione" integer) RETURNS TABLE ("MessaggioRDP" text)
LANGUAGE sql STABLE AS $$
    SELECT a."MessaggioRDP" FROM easylab."Tabella_AnticipoRisultati" a
    WHERE a."IDcampione" = $1 AND easylab."Campione_Utente"($1)
    ORDER BY a."Data" DESC LIMIT 1
$$;

CREATE TABLE IF NOT EXISTS easylab."Tabella_Conformita_Gdo" (
    "ID" serial PRIMARY KEY,
    "IDcampione" integer NOT NULL,
    "Acc_Num" text NOT NULL DEFAULT '',
    "Data_Ingr_Camp" date,
    "Committente" text NOT NULL DEFAULT '',
    "Matrice" text,
    "GDO" text,
    "Riduz_LMR" numeric,
    "Somma_Amm" numeric,
    "Max_Res" numeric,
    "Res_Tot" numeric,
    "Conf_Norm" text,
    "Conf_Gdo" text,
    "Colore" text
);

-- the app passes NULL to the five filters after the sample: here they filter nothing
CREATE OR REPLACE FUNCTION easylab."Conformita_Gdo"("IDcampione" integer, "Filtro1" text, "Filtro2" text,
                                                    "Filtro3" text, "Filtro4" text, "Filtro5" text)
RETURNS TABLE ("Acc_Num" text, "Data_Ingr_Camp" date, "Committente" text, "Matrice" text, "GDO" text,
               "Riduz_LMR" numeric, "Somma_Amm" numeric, "Max_Res" numeric, "Res_Tot" numeric,
               "Conf_Norm" text, "Conf_Gdo" text, "Colore" text)
LANGUAGE sql STABLE AS $$
    SELECT g."Acc_Num", g."Data_Ingr_Camp", g."Committente", g."Matrice", g."GDO", g."Riduz_LMR", g."Somma_Amm",
           g."Max_Res", g."Res_Tot", g."Conf_Norm", g."Conf_Gdo", g."Colore"
    FROM easylab."Tabella_Conformita_Gdo" g
    WHERE g."IDcampione" = $1 AND easylab."Campione_Utente"($1)
    ORDER BY g."ID"
$$;

-- bookings
CREATE TABLE IF NOT EXISTS "Tabella_Clienti" (
    "ID" serial PRIMARY KEY,
    "Descrizione" text NOT NULL,
    "Comune" text NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS easylab."Tabella_Um" (
    "ID" serial PRIMARY KEY,
    "Sigla" text NOT NULL
);

CREATE TABLE IF NOT EXISTS easylab."Tabella_Prenotazioni_Accettazioni" (
    "ID" serial PRIMARY KEY,
    "Data_Ora_Ins" timestamp NOT NULL DEFAULT now(),
    "IDcliente_fatt" integer NOT NULL,
    "IDcliente_rdp" integer NOT NULL,
    "Descrizione" text NOT NULL,
    "Quantita" numeric NOT NULL DEFAULT 0,
    "IDum" integer,
    "State" integer NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS easylab."Tabella_Accettazioni" (
    "ID" serial PRIMARY KEY,
    "IDaccettazione_pianificata" integer,
    "State" integer NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS easylab."Tabella_Ritiri" (
    "ID" serial PRIMARY KEY,
    "State" integer NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS easylab."Tabella_Ritiri_Dettagli" (
    "ID" serial PRIMARY KEY,
    "IDritiro" integer NOT NULL,
    "IDprenotazione" integer
);

-- the app passes NULL to both filters: every client may receive a report
CREATE OR REPLACE FUNCTION easylab."Lista_Clienti_RDP"("Filtro1" text, "Filtro2" text)
RETURNS TABLE ("IDclienteRDP" integer, "ClienteRDP" text, "Comune" text)
LANGUAGE sql STABLE AS $$
    SELECT c."ID", c."Descrizione", c."Comune" FROM "Tabella_Clienti" c ORDER BY c."Descrizione", c."ID"
$$;

CREATE TABLE IF NOT EXISTS "Tabella_Log_App" (
    "ID" serial PRIMARY KEY,
    "Tabella" text NOT NULL,
    "IDrecord" integer NOT NULL,
    "Azione" integer NOT NULL,
    "Testo" text,
    "Utente" text NOT NULL DEFAULT current_user,
    "Data_Ora" timestamp NOT NULL DEFAULT now()
);

-- action: 1 create, 2 edit, 4 delete
CREATE OR REPLACE FUNCTION "APP_InsertLog"("Tabella" text, "IDrecord" integer, "Azione" integer, "Testo" text)
RETURNS TABLE ("ID" integer) LANGUAGE sql AS $$
    INSERT INTO "Tabella_Log_App" ("Tabella", "IDrecord", "Azione", "Testo") VALUES ($1, $2, $3, $4) RETURNING "ID"
$$;

-- what the app's groups may do
GRANT USAGE ON SCHEMA easylab, app TO "CustomerDanielloLab", "CustTecDanielloLab", "CustAgroDanielloLab";
GRANT SELECT ON "Tabella_Utenti_Clienti", "Vista_Gruppi_Utenti", "Tabella_Gestione_Password", "Tabella_Clienti", "Tabella_Log_App",
    easylab."Tabella_AnticipoRisultati", easylab."Tabella_AnticipoRisultati_Dettagli", easylab."Tabella_Conformita_Gdo",
    easylab."Tabella_Um", easylab."Tabella_Prenotazioni_Accettazioni", easylab."Tabella_Accettazioni",
    easylab."Tabella_Ritiri", easylab."Tabella_Ritiri_Dettagli"
    TO "CustomerDanielloLab", "CustTecDanielloLab", "CustAgroDanielloLab";
GRANT INSERT ON "Tabella_Gestione_Password", "Tabella_Log_App" TO "CustomerDanielloLab", "CustTecDanielloLab", "CustAgroDanielloLab";
GRANT INSERT, UPDATE ON easylab."Tabella_Prenotazioni_Accettazioni" TO "CustomerDanielloLab", "CustTecDanielloLab", "CustAgroDanielloLab";
GRANT USAGE ON SEQUENCE "Tabella_Gestione_Password_ID_seq", "Tabella_Log_App_ID_seq",
    easylab."Tabella_Prenotazioni_Accettazioni_ID_seq"
    TO "CustomerDanielloLab", "CustTecDanielloLab", "CustAgroDanielloLab";
